// Stand-in for the host platform's reactive library: the connection to a client, which carries its models.
package com.jetbrains.rd.framework

class Protocol
