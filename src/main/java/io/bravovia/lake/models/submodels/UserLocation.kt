package io.bravovia.lake.models.submodels

/**
 * Empty type; decodes from {} and serializes back as {}.
 */
class UserLocation
