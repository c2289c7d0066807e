/*
 * Supplies an application icon and its scene wrapped in a HasScene.
 */
package arc.mf.desktop;

public interface ApplicationSceneLoader {

	public String icon();

	public HasScene load();
}
