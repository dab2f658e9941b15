// Host platform stand-in: how a DataSet join matches rows.
package kd.bos.algo;

public enum JoinType {
    INNER
}
