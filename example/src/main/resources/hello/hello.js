var hello = function () {
	return "Hello from the classpath";
};
