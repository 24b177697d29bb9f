package app.diag

/**
 * Injected into SettingsViewModel (as its power sampler); the app calls none of its members, so it
 * holds none.
 */
class ChatUseCase
