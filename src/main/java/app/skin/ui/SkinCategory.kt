/*
 * Lists skin categories in declared order; SkinCategories drops the first entry, none, from
 * selection.
 */
package app.skin.ui

enum class SkinCategory {
    none,
    skin,
    eyes,
    mouth,
    hair,
    glasses,
    hat,
    jacket,
    swimsuits,
    pants,
    head,
    scarves,
    bags,
    dresses,
    camoskin,
    mobskin,
    christmas,
    halloweenskin,
    secret1,
    youtubers
}
