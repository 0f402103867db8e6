package GalnoVex;

class Utils {
}
