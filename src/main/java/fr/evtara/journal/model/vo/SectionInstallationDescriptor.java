/*
 * Adds installed flag, installed version and local storage id to a section descriptor.
 */
package fr.evtara.journal.model.vo;

public class SectionInstallationDescriptor extends SectionDescriptor {

    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
