// Stand-in for Baidu's speech SDK (not served): the synthesis modes.
package com.baidu.tts.client

enum class TtsMode { ONLINE, OFFLINE, MIX }
