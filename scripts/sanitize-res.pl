# Rewrites the AARs' res/ XML into what Debian's aapt 1 and the API 29 framework read: aapt2 macros inlined,
# <id> tags as items, API 31 lStar dropped, format on android: attrs dropped, @id forward references as @+id.
my %m; my @f=@ARGV;
for my $f (@f) { open my $h,'<',$f or next; local $/; my $s=<$h>; while ($s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g) { $m{$1}=$2; } }
for my $f (@f) { open my $h,'<',$f or next; local $/; my $s=<$h>; close $h; my $o=$s;
  $s =~ s/<macro name="[^"]+">[^<]*<\/macro>//g;
  $s =~ s/\@macro\/([A-Za-z0-9_]+)/$m{$1}/g;
  $s =~ s/ android:lStar="[^"]*"//g;
  $s =~ s/<attr name="android:lStar"\/>//g;
  $s =~ s/(<dimen name="[^"]*">)[0-9.]+%(<\/dimen>)/${1}16dp$2/g;
  $s =~ s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
  $s =~ s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  $s =~ s/"\@id\//"\@+id\//g;
  if ($s ne $o) { open my $w,'>',$f; print $w $s; close $w; } }
