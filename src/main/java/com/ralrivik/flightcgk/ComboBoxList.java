/*
 * Plain holder for an id, a display name and an icon name, each starting as an empty string;
 * CustomSpinnerAdapter renders the name as HTML and resolves the icon as a drawable resource name.
 */
package com.ralrivik.flightcgk;

public class ComboBoxList {
    private String _id = "";
    private String _name = "";
    private String _iconName = "";


    public void setID(String newID)
    {
        _id = newID;
    }
    public String getID()
    {
        return _id;
    }

    public void setName(String newName)
    {
        _name = newName;
    }
    public String getName()
    {
        return _name;
    }

    public void setIcon(String newIcon)
    {
        _iconName = newIcon;
    }
    public String getIcon()
    {
        return _iconName;
    }
}
