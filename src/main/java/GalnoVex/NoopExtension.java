/*
 * An Extension subclass that adds nothing and only calls the parent constructor.
 */
package GalnoVex;

public class NoopExtension extends Extension { 
	
	public NoopExtension() {
		super();
	}
}
