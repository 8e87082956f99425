/* Stand-in for the jQuery "tableFilter" plugin (table filter/sort), which no package registry serves.
   $(table).tableFilter(): adds a header row (class tableFilter_header) whose first cell holds a text box that
   hides the body rows not containing its text, and sorts the rows when a column heading is clicked. */
(function ($) {
    $.fn.tableFilter = function () {
        return this.each(function () {
            var table = $(this);
            if (table.data('tableFilter')) return;
            table.data('tableFilter', 1);
            var head = table.children('thead');
            if (!head.length) head = $('<thead/>').prependTo(table);
            var body = table.children('tbody');
            var cols = table.find('tr').eq(0).children().length || 1;
            var row = $('<tr class="tableFilter_header"><th colspan="' + cols + '"><input type="text" title="Filter"/></th></tr>');
            head.append(row);
            row.find('input').on('keyup change', function () {
                var q = $(this).val().toLowerCase();
                body.children('tr').each(function () {
                    $(this).toggle(q === '' || $(this).text().toLowerCase().indexOf(q) >= 0);
                });
            });
            head.find('tr').not(row).children('th').css('cursor', 'pointer').on('click', function () {
                var i = $(this).index(), asc = !$(this).data('asc');
                $(this).data('asc', asc);
                var rows = body.children('tr').get();
                rows.sort(function (a, b) {
                    var x = $(a).children().eq(i).text(), y = $(b).children().eq(i).text();
                    var nx = parseFloat(x.replace(/,/g, '')), ny = parseFloat(y.replace(/,/g, ''));
                    var r = (!isNaN(nx) && !isNaN(ny)) ? nx - ny : x.localeCompare(y);
                    return asc ? r : -r;
                });
                body.append(rows);
            });
        });
    };
})(jQuery);
