// Stand-in for the consent library's ConsentData, which can't be had here; the reports only carry it.
package io.bravovia.consent.models

class ConsentData
