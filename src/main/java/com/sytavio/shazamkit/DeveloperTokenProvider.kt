package com.sytavio.shazamkit

fun interface DeveloperTokenProvider {
    fun provideDeveloperToken(): DeveloperToken
}
