/*
 * A fixed list of 22 city names, typed ArrayList<Any> to match the Any-typed adapters, plus two
 * shared string constants.
 */
package com.elmemex.weather.base

val HOT_CITY:ArrayList<Any> = arrayListOf("北京","上海","广州","深圳","珠海","佛山","南京","苏州","厦门","长沙","成都","福州","杭州","武汉","青岛","西安","太原", "石家庄","沈阳","重庆","天津", "南宁" )
val CITYS_INFO = "city_info"
val LOCATION_CODE = "000000"
