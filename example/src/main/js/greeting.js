var greeting = function (name) {
    return "Hello, " + name + "!";
};
