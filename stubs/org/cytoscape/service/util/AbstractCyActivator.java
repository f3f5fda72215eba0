// Stand-in for Cytoscape's API (not served by any registry here): called members only, written over
// the real OSGi service registry.
package org.cytoscape.service.util;

import java.util.Dictionary;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public abstract class AbstractCyActivator implements BundleActivator {

    protected <S> S getService(BundleContext bc, Class<S> serviceClass) {
        return bc.getService(bc.getServiceReference(serviceClass));
    }

    @SuppressWarnings("unchecked")
    protected void registerService(BundleContext bc, Object service, Class<?> serviceClass, Properties props) {
        bc.registerService(serviceClass.getName(), service, (Dictionary<String, ?>) (Dictionary<?, ?>) props);
    }

    /**
     * Empty here; Cytoscape's own unregisters its services.
     */
    public void stop(BundleContext bc) {
    }
}
