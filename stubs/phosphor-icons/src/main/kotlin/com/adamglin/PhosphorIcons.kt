// Stand-in for com.adamglin's Phosphor icon library for Compose (not served by any registry),
// written from this program's calls: the root PhosphorIcons, its groups (com.adamglin.phosphoricons)
// and, per group, each icon the program names. Every icon hands on to the nearest icon of
// material-icons-extended, else it is a plain solid shape.
package com.adamglin

object PhosphorIcons
