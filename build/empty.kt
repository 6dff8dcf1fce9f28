// Keeps the Kotlin compile step valid while no Kotlin file of the app is in the build.
