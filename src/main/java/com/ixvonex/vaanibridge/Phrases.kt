package com.ixvonex.vaanibridge

/** The five most-needed lines, already in every language — for when the words won't come. */
object Phrases {

    /** The meaning of each line, in English — what you see and tap. */
    val MEANINGS = listOf(
        "Please speak slowly",
        "Please say that again",
        "I did not understand",
        "One moment, please",
        "I am using a translator app",
    )

    /**
     * Keys are Language.translateCode values. Each list must keep the order of MEANINGS, because
     * line i here is paired with MEANINGS[i].
     */
    private val BOOK: Map<String, List<String>> = mapOf(
        "en" to listOf(
            "Please speak slowly.",
            "Please say that again.",
            "I did not understand.",
            "One moment, please.",
            "I am using a translator app.",
        ),
        "kn" to listOf(
            "ದಯವಿಟ್ಟು ನಿಧಾನವಾಗಿ ಮಾತನಾಡಿ.",
            "ದಯವಿಟ್ಟು ಇನ್ನೊಮ್ಮೆ ಹೇಳಿ.",
            "ನನಗೆ ಅರ್ಥವಾಗಲಿಲ್ಲ.",
            "ಒಂದು ನಿಮಿಷ ದಯವಿಟ್ಟು.",
            "ನಾನು ಅನುವಾದ ಆ್ಯಪ್ ಬಳಸುತ್ತಿದ್ದೇನೆ.",
        ),
        "hi" to listOf(
            "कृपया धीरे बोलिए।",
            "कृपया फिर से कहिए।",
            "मुझे समझ नहीं आया।",
            "एक मिनट रुकिए।",
            "मैं अनुवाद ऐप का उपयोग कर रहा हूँ।",
        ),
        "ta" to listOf(
            "தயவுசெய்து மெதுவாகப் பேசுங்கள்.",
            "தயவுசெய்து மீண்டும் சொல்லுங்கள்.",
            "எனக்குப் புரியவில்லை.",
            "ஒரு நிமிடம் பொறுங்கள்.",
            "நான் மொழிபெயர்ப்பு செயலியைப் பயன்படுத்துகிறேன்.",
        ),
        "te" to listOf(
            "దయచేసి నెమ్మదిగా మాట్లాడండి.",
            "దయచేసి మళ్లీ చెప్పండి.",
            "నాకు అర్థం కాలేదు.",
            "ఒక్క నిమిషం ఆగండి.",
            "నేను అనువాద యాప్ ఉపయోగిస్తున్నాను.",
        ),
        "ml" to listOf(
            "ദയവായി പതുക്കെ സംസാരിക്കൂ.",
            "ദയവായി ഒന്നുകൂടി പറയൂ.",
            "എനിക്ക് മനസ്സിലായില്ല.",
            "ഒരു നിമിഷം കാത്തിരിക്കൂ.",
            "ഞാൻ വിവർത്തന ആപ്പ് ഉപയോഗിക്കുന്നു.",
        ),
    )

    /** The five lines for this language, each paired with its meaning (empty if the language has none). */
    fun forLanguage(language: Language): List<Pair<String, String>> {
        // A language with no entry gets an empty list rather than the English lines.
        val lines = BOOK[language.translateCode] ?: return emptyList()
        // Pairs are (meaning, line). zip stops at the shorter list, so a language with only three
        // lines yields three pairs, with no index error.
        return MEANINGS.zip(lines)
    }
}
