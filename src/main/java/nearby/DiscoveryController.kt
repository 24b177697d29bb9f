package nearby

/** Starts and stops the search for nearby endpoints from the panel's button. */
class DiscoveryController
