/*
 * Lists the four activity states a Conversation reports, starting from IDLE.
 */
package com.ixvonex.vaanibridge

enum class Doing { IDLE, LISTENING, THINKING, SPEAKING }
