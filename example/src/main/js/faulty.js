function total(a, b) {
    var sum = a + b
    return sum
}
