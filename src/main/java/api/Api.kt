/*
 * Declares Api, an empty interface: it has no members, so implementing it requires nothing.
 */
package api

interface Api
