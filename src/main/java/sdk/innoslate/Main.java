package sdk.innoslate;

public class Main {

    public static void main(String[] args) {

    }
}
