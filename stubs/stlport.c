/* Stand-in for libstlport, the C++ runtime that the native engine loads first.
 * Empty: it exists so that ClawActivity's System.loadLibrary("stlport") finds a library. */
