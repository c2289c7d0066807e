/*
 * Vertical placements for styled content: top, middle or bottom.
 */
package arc.styling;

public class StyleEnums
{
    public enum VerticalAlign
    {
        TOP, MIDDLE, BOTTOM
    }
}
