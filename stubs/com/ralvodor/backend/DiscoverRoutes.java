/*
 * Part of the backend stand-in (see BackendServer): the request paths that this part's jobs call.
 */
package com.ralvodor.backend;

class DiscoverRoutes {

    static void register(BackendServer server) {
    }
}
