/*
 * Shared parent of the task API plugins here; it adds only a logger to AbstractDmoWebApiPlugin.
 */
package kd.bos.dmo.plugin.task;

import kd.bos.dmo.plugin.AbstractDmoWebApiPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractDmoTaskPlugin extends AbstractDmoWebApiPlugin {
    private static Log logger = LogFactory.getLog(AbstractDmoTaskPlugin.class);
}
