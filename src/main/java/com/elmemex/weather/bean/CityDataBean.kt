package com.elmemex.weather.bean

/**
 * A row of the city lists (assets): id, province, city, county, address, latitude, longitude.
 */
class CityDataBean(
    val id: String?,
    val province: String?,
    val city: String?,
    val county: String?,
    val address: String?,
    val latitude: String?,
    val longitude: String?
) {
    /** County, city and province, the same name shown once. */
    val showAddress: String
        get() = listOf(county, city, province).filter { !it.isNullOrEmpty() }.distinct().joinToString(", ")
}
