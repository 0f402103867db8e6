package GalnoVex;

class StringUtil {
}
