package GalnoVex;

class TextUtil {
}
