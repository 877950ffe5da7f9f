package org.ralrario.schema.core.gateway;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the org.ralrario.schema.core.gateway package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.ralrario.schema.core.gateway
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Lookups }
     */
    public Lookups createLookups() {
        return new Lookups();
    }

    /**
     * Create an instance of {@link Delegator }
     */
    public Delegator createDelegator() {
        return new Delegator();
    }

    /**
     * Create an instance of {@link Sink }
     */
    public Sink createSink() {
        return new Sink();
    }

    /**
     * Create an instance of {@link Targets }
     */
    public Targets createTargets() {
        return new Targets();
    }

    /**
     * Create an instance of {@link Sink.Sources }
     */
    public Sink.Sources createSinkSources() {
        return new Sink.Sources();
    }

    /**
     * Create an instance of {@link Delegator.Delegations }
     */
    public Delegator.Delegations createDelegatorDelegations() {
        return new Delegator.Delegations();
    }

    /**
     * Create an instance of {@link Lookups.Lookup }
     */
    public Lookups.Lookup createLookupsLookup() {
        return new Lookups.Lookup();
    }

    /**
     * Create an instance of {@link Delegator.Delegation }
     */
    public Delegator.Delegation createDelegatorDelegation() {
        return new Delegator.Delegation();
    }

    /**
     * Create an instance of {@link Delegator.Security }
     */
    public Delegator.Security createDelegatorSecurity() {
        return new Delegator.Security();
    }

    /**
     * Create an instance of {@link Sink.ErrorHandling }
     */
    public Sink.ErrorHandling createSinkErrorHandling() {
        return new Sink.ErrorHandling();
    }

    /**
     * Create an instance of {@link Sink.SyncEndpointInterceptor }
     */
    public Sink.SyncEndpointInterceptor createSinkSyncEndpointInterceptor() {
        return new Sink.SyncEndpointInterceptor();
    }

    /**
     * Create an instance of {@link Sink.TxSupport }
     */
    public Sink.TxSupport createSinkTxSupport() {
        return new Sink.TxSupport();
    }

    /**
     * Create an instance of {@link Sink.Security }
     */
    public Sink.Security createSinkSecurity() {
        return new Sink.Security();
    }

    /**
     * Create an instance of {@link Targets.Target }
     */
    public Targets.Target createTargetsTarget() {
        return new Targets.Target();
    }

    /**
     * Create an instance of {@link Sink.Sources.Source }
     */
    public Sink.Sources.Source createSinkSourcesSource() {
        return new Sink.Sources.Source();
    }

    /**
     * Create an instance of {@link Delegator.Delegations.Delegation }
     */
    public Delegator.Delegations.Delegation createDelegatorDelegationsDelegation() {
        return new Delegator.Delegations.Delegation();
    }

}
