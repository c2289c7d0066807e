/*
 * Callback that BasicTypeList invokes with added and removed as entries change; that list never
 * calls selected or deselected.
 */
package arc.mf.widgets.asset.meta.list;

import arc.mf.widgets.asset.meta.MetadataDefinitionGUI;

public interface TypeListener {
    public void added(MetadataDefinitionGUI mdg) throws Throwable ;
    public void selected(MetadataDefinitionGUI mdg) throws Throwable ;    
    public void deselected(MetadataDefinitionGUI mdg) throws Throwable ;    
    public void removed(MetadataDefinitionGUI mdg) throws Throwable ;
}
