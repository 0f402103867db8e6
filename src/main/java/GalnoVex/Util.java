package GalnoVex;

class Util {
}
