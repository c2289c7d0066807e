package arc.utils;

/**
 * Told whether an action succeeded.
 */
public interface ActionListener
{
    void executed(boolean succeeded);
}
