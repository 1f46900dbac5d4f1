// Stand-in for the host platform's reactive library: how long a subscription lasts; here all last as long as the program.
package com.jetbrains.rd.util.lifetime

class Lifetime private constructor() {
  companion object {
    val Eternal = Lifetime()
  }
}
