package fr.evtara.journal.model;

import dagger.ObjectGraph;

import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.model.vo.SectionDescriptor;
import fr.evtara.journal.purchasing.Receipt;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance. Every model object it creates is injected through the application graph.
 */
@Singleton
public class FolioFactory
{
    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public FolioFactory()
    {
    }

    /*
     * Creates a new Folio
     *
     * @param descriptor the descriptor for the folio
     * @return the new Folio
     */
    public Folio createFolio(FolioDescriptor descriptor)
    {
        // Order matters: inject first, then postConstruct, since postConstruct may use injected
        // fields; ContentImpl's uses the signal factory.
        Folio folio = new Folio(descriptor, this);
        this.applicationGraph.inject(folio);
        folio.postConstruct();

        return folio;
    }

    /*
     * Creates a new Article
     *
     * @param descriptor the article descriptor
     * @param folio the folio
     * @return the new Article
     */
    public Article createArticle(ArticleDescriptor descriptor, Folio folio)
    {
        Article article = new Article(descriptor, folio);
        this.applicationGraph.inject(article);
        article.postConstruct();

        return article;
    }

    public OtherFolioPart createOtherFolioPart(ArticleDescriptor descriptor, Folio folio)
    {
        OtherFolioPart oFolioPart = new OtherFolioPart(descriptor, folio);
        this.applicationGraph.inject(oFolioPart);
        oFolioPart.postConstruct();

        return oFolioPart;
    }

    /*
     * Creates a Section
     *
     * @param descriptor the section descriptor
     * @param folio the parent folio
     * @return the new Section instance
     */
    public Section createSection(SectionDescriptor descriptor, Folio folio)
    {
        Section section = new Section(descriptor, folio);
        this.applicationGraph.inject(section);
        section.postConstruct();

        return section;
    }

    /*
     * Creates a new Subscription
     *
     * @param receipt the receipt representing the subscription
     * @return the subscription
     */
    public Subscription createSubscription(Receipt receipt)
    {
        Subscription subscription = new Subscription(receipt);
        this.applicationGraph.inject(subscription);
        subscription.postConstruct();

        return subscription;
    }


}
