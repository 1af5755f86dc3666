/*
 * Mutable complex number with public real and imaginary parts; add, subtract and multiply each
 * build a new instance and leave both operands unchanged, while getRoundedMagnitude gives the
 * modulus rounded to the nearest int.
 */
package app.tuner;

public class Complex {
    public double imag;
    public double real;

    public Complex() {
        this.real = 0.0d;
        this.imag = 0.0d;
    }

    public int getRoundedMagnitude() {
        double re = this.real;
        double im = this.imag;
        // For example 3+4i gives sqrt(9+16) = 5.
        return (int) Math.round(Math.sqrt((re * re) + (im * im)));
    }

    public Complex multiply(Complex complex) {
        Complex result = new Complex();
        double re = this.real;
        double otherRe = complex.real;
        double im = this.imag;
        double otherIm = complex.imag;
        // Uses (a+bi)(c+di) = (ac−bd) + (ad+bc)i, with both operands read into locals first.
        result.real = (re * otherRe) - (im * otherIm);
        result.imag = (re * otherIm) + (im * otherRe);
        return result;
    }

    public Complex subtract(Complex complex) {
        Complex result = new Complex();
        result.real = this.real - complex.real;
        result.imag = this.imag - complex.imag;
        return result;
    }

    public Complex(double real) {
        this.real = real;
        this.imag = 0.0d;
    }

    public Complex add(Complex complex) {
        Complex result = new Complex();
        result.real = this.real + complex.real;
        result.imag = this.imag + complex.imag;
        return result;
    }
}
