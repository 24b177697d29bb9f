package app.model

/** The id of a paired contact as the pairing screen hands it on (the navigation passes a String). */
typealias PeerId = String
