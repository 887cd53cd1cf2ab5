// Stand-in for Baidu's speech SDK (not served): an error reported to the listener.
package com.baidu.tts.client

class SpeechError(val code: Int, val description: String?)
