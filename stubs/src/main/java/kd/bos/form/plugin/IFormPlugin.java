// Host platform stand-in: a form's plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
