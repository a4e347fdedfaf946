/*
 * Stand-in for the EcmaUnit distribution, which no package registry here serves.
 * The build zips this folder into the plug-in as ecmaunit.zip (the bundle's
 * jsdoc.dist.filename), and the ecmaunit report unpacks it into the build directory.
 * Nothing in this project calls EcmaUnit, so it holds no test framework.
 */
