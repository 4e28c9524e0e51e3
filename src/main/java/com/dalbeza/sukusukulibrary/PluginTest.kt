package com.dalbeza.sukusukulibrary

class PluginTest {
    companion object {
        @JvmStatic
        fun sendString(string: String): String {
            // Prefixes the input, e.g. "abc" becomes "PluginText2:abc".
            return "PluginText2:${string}"
        }
    }

}
