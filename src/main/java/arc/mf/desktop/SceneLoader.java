/*
 * Produces a HasScene on each call to load().
 */
package arc.mf.desktop;

public interface SceneLoader {

	HasScene load();

}
