/*
 * Appended to JSLint and run once for each file, with the globals set by JsLintMojo:
 * out (a java.io.PrintStream), sourceFilePath and reportJslintErrorsOnly (a Boolean object).
 * Runs JSLint on the file and prints its report to out.
 */
(function () {
	var source = String(new java.lang.String(java.nio.file.Files.readAllBytes(
			new java.io.File(sourceFilePath).toPath()), "UTF-8"));
	JSLINT(source);
	out.print(JSLINT.report(reportJslintErrorsOnly.valueOf()));
}());
