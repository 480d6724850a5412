/*
 * Dagger binding for HttpUrlConnectionFactory: the constructor registers the provider key, members
 * key and singleton flag, and get builds each instance through the no-argument constructor, so
 * there are no dependencies to link.
 */
package fr.evtara.journal.net;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link HttpUrlConnectionFactory} instances.
 */
public final class HttpUrlConnectionFactory$$InjectAdapter extends Binding<HttpUrlConnectionFactory>
		implements Provider<HttpUrlConnectionFactory> {

	public HttpUrlConnectionFactory$$InjectAdapter() {
		super("fr.evtara.journal.net.HttpUrlConnectionFactory",
				"members/fr.evtara.journal.net.HttpUrlConnectionFactory", true, HttpUrlConnectionFactory.class);
	}

	@Override
	public HttpUrlConnectionFactory get() {
		return new HttpUrlConnectionFactory();
	}
}
