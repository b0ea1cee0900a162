/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 */
package com.ralvodor.backend;

class MediaMoneyRoutes {

    static void register(BackendServer server) {
    }
}
