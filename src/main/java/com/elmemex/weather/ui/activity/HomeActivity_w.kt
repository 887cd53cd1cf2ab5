package com.elmemex.weather.ui.activity

/**
 * Global locale flag that selects the city list and hot cities. It defaults to zh_CN.
 */
var language: Language = Language.zh_CN
