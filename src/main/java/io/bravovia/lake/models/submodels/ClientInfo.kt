/*
 * Has no properties, so an empty object round-trips to itself.
 */
package io.bravovia.lake.models.submodels

class ClientInfo
