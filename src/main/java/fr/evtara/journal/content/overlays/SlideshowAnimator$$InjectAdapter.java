package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} representing injection of {@link SlideshowAnimator}.
 */
public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator>
    implements MembersInjector<SlideshowAnimator> {
  private Binding<AnimatorSetFactory> _animatorSetFactory;

  public SlideshowAnimator$$InjectAdapter() {
    // No provide key: this binding only injects members into instances built elsewhere, here by
    // SlideshowAnimator's own constructor. False means not a singleton.
    super(null, "members/fr.evtara.journal.content.overlays.SlideshowAnimator", false,
	SlideshowAnimator.class);
  }

  /**
   * Links the bindings that back {@link SlideshowAnimator}'s
   * {@link javax.inject.Inject @Inject}-annotated members.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is the factory's fully qualified class name. Moving or renaming AnimatorSetFactory
    // means changing this string with it.
    _animatorSetFactory = (Binding<AnimatorSetFactory>) linker.requestBinding(
	"fr.evtara.journal.content.overlays.AnimatorSetFactory",
	SlideshowAnimator.class);
  }

  /**
   * Find and add all the bindings of {@link SlideshowAnimator}'s
   * {@link javax.inject.Inject @Inject} members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectBindings) {
    injectBindings.add(_animatorSetFactory);
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject}-annotated fields
   * in the given instance.
   */
  @Override
  public void injectMembers(SlideshowAnimator object) {
    // Works only while the field stays package-private, since this adapter shares its package.
    object._animatorSetFactory = _animatorSetFactory.get();
  }
}
