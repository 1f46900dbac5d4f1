// Stand-in for the host platform: the session of a client joined to the host.
package com.intellij.openapi.client

class ClientAppSession
