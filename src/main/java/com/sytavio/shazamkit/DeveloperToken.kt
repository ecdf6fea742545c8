package com.sytavio.shazamkit

data class DeveloperToken(val value: String)
