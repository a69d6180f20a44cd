package com.talnobex.components.thpagent.agent;

/** What OnlineHelper asks the TAM / token servers for. */
enum OnlineUseCases {
    ENROLLMENT,
    ENROLLMENT_AND_DECRYPTION_KEY,
    DECRYPTION_KEY,
    PERSONALIZATION,
    RECORD_ACTIVATION,
    GET_AUTHTOKEN
}
