// Host platform stand-in: a column of a list: its field, whether it is frozen and shown.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);

    boolean isFixed();

    /** Where the column is shown: 0 nowhere (hidden), else shown. */
    void setVisible(int visible);

    int getVisible();
}
