/* Stand-in for the app's native libraries (facebeautify_4, FacialOutline, makeupengine, tsutils,
 * stlport_shared): the build compiles this empty file once under each name, so that the Application's
 * System.loadLibrary calls succeed on the JVM. The engines' work is done in Java stand-ins in stubs/. */
