/*
 * Model for one cell; a null field hides that part when bound.
 */
package com.z28j.mango.adapterview.cell;

import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;

public class CellData {

    public StyledText titleBinder;
    public IconModel iconBinder;

}
