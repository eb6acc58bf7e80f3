/*
 * Hands start-up to Chaincoder4.main with the unchanged arguments.
 */
package core;

public class Main {
	public static void main(String[] args) {
            Chaincoder4.main(args);
	}
}
