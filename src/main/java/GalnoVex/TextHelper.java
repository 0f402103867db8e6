package GalnoVex;

class TextHelper {
}
